/*
 * Supplies app-specific string resources through the shared library's interface.
 */
package com.dralaro.graphingcalculator

import com.dralaro.symbolablibrary.models.IAppSpecificStringResources

class AppSpecificStringResources : IAppSpecificStringResources
