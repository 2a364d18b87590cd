package com.dralaro.symbolablibrary.ui.views

/**
 * The label parameter is not stored, so only address and secure are readable from an entry.
 */
enum class Server(label: String, val address: String, val secure: Boolean = false) {
    Localhost("Localhost", "10.0.2.2:9000"),
    EliHomeComputer("Dana's Home Computer", "192.168.0.150:9000"),
    LevHomeComputer("Noam's Home Computer", "10.100.102.3:9000"),
    Test1("test1", "203.0.113.1:9000",),
    Test2("test2", "203.0.113.2:9000"),
    Test2OCR("test2_OCR", "203.0.113.3:9000", ),
    Test3("test3", "203.0.113.4:9000"),
    Test4("test4", "203.0.113.5:9000"),
    Test5("test5", "203.0.113.6:9000"),
    Production("Production", "service.example", secure = true),
    OcrProduction("OcrProduction", "ocr.service.example", secure = true);
    /**
     * The address requests go to. The Java system property "server.url" (for example
     * http://127.0.0.1:8080, the server stand-in) replaces Production's and OcrProduction's.
     */
    val url: String
        get() = System.getProperty("server.url")?.takeIf { this == Production || this == OcrProduction }
            ?: "${if (secure) "https://" else "http://"}$address"
}
