/*
 * Enumerates the 23 activity categories that INetworkClient.logActivity accepts as its type.
 */
package com.dralaro.symbolablibrary.networking

enum class LogActivityTypes
{
    Search,
    Solve,
    Click,
    External,
    Pad,
    Toolbar,
    Action,
    Message,
    Plot,
    Verify,
    Suggest,
    Menu,
    Practice,
    SubjectSuggest,
    Registration,
    Database,
    Notebook,
    Solutions,
    GraphingCalculator,
    Widgets,
    Camera,
    General,
    Dashboard;

    companion object
}
