/*
 * Keeps one instance slot per bean definition: resolve runs a kind-0 ScopeFactory while locked on
 * this holder, then reads instance. Equality and hashing use only the definition.
 */
package app.di

import app.koin.definition.BeanDefinition

class SingleInstanceHolder(beanDefinition: BeanDefinition) {

    var instance: Any? = null

    val definition: BeanDefinition = beanDefinition

    fun resolve(context: DependencyScope): Any {
        val creator = ScopeFactory(0, this, context)
        synchronized(this) {
            creator.invoke()
        }
        // If instance is still null after the creator runs, error throws IllegalStateException
        // instead of returning null.
        return instance ?: error("Single instance created couldn't return value")
    }

    override fun equals(other: Any?): Boolean {
        return definition == (other as? SingleInstanceHolder)?.definition
    }

    override fun hashCode(): Int {
        return definition.hashCode()
    }
}
