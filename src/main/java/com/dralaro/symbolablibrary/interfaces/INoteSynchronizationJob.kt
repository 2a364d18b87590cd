/*
 * A note synchronization job that is started with run and halted with stop.
 */
package com.dralaro.symbolablibrary.interfaces

interface INoteSynchronizationJob
{
    fun run()

    fun stop()

    companion object
    {
    }
}
