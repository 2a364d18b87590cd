/*
 * Implements the empty repository interface by keeping a Context and a lazily built Persistence.
 */
package com.dralaro.symbolablibrary.models.di

import android.content.Context
import com.dralaro.symbolablibrary.models.Persistence

class PersistenceRepositoryImpl(val context: Context) : PersistenceRepository {
    private val thePersistence by lazy { Persistence(context) }
}
