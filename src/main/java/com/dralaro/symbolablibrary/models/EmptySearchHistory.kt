/*
 * Implements ISearchHistory with an empty class adding no members.
 */
package com.dralaro.symbolablibrary.models

class EmptySearchHistory : ISearchHistory
