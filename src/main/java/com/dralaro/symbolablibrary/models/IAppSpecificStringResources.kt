package com.dralaro.symbolablibrary.models

/**
 * Provides local string resources that are app specific
 */
interface IAppSpecificStringResources
