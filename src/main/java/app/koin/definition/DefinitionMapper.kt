/*
 * Wraps ElementFormatter.format as a function value on Element, with one shared instance kept in
 * the companion.
 */
package app.koin.definition

import model.Element
import naming.ElementFormatter

class DefinitionMapper : (Element) -> Any? {
    override fun invoke(it: Element): Any? = ElementFormatter.format(it)

    companion object {
        @JvmField val instance = DefinitionMapper()
    }
}
