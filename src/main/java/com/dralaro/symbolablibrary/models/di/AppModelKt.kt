package com.dralaro.symbolablibrary.models.di

import com.dralaro.symbolablibrary.models.Persistence
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * Koin module: PersistenceRepository is bound to its impl, and Persistence is a separate singleton
 * built from the Koin application's Android context.
 */
val persistenceModel: Module = module {
    single<PersistenceRepository> { PersistenceRepositoryImpl(get()) }
    single { Persistence(androidContext()) }
}
