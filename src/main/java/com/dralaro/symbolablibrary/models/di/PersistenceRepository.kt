/*
 * Marker interface with no members; the Koin module binds it to PersistenceRepositoryImpl.
 */
package com.dralaro.symbolablibrary.models.di

interface PersistenceRepository {}
