package com.dralaro.graphingcalculator.model

/** The name the examples class had in the version ExampleLibrary comes from. */
typealias gcExample = GcExample
