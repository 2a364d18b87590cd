/*
 * No-argument callback that does nothing, with three shared instances differing only in kind.
 */
package app.tasks

class UnitFunction(private val kind: Int) : () -> Unit {
  override fun invoke() {}

  companion object {
    val DEFAULT = UnitFunction(0)
    val ALTERNATE = UnitFunction(1)
    val OTHER = UnitFunction(2)
  }
}
