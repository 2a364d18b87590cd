/*
 * Pairs a Module with a Factory; equality and hashing compare both values.
 */
package app.koin.definition

import factory.Factory
import module.Module

data class KoinDefinition(val module: Module, val factory: Factory)
