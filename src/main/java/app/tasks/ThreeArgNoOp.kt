/*
 * Singleton callback taking a String, Int and Boolean that does nothing.
 */
package app.tasks

object ThreeArgNoOp : Function3<String, Int, Boolean, Unit> {

  override fun invoke(a: String, b: Int, c: Boolean) {}
}
