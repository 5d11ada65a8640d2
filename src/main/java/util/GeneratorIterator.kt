package util

import java.util.NoSuchElementException

class GeneratorIterator<T : Any>(val getInitialValue: () -> T?, val getNextValue: (T) -> T?) : Iterator<T> {
    var nextState: Int = -2 // -2 for initial unknown, -1 for next unknown, 0 for done, 1 for continue
    var nextItem: T? = null

    @Suppress("UNCHECKED_CAST")
    private fun calcNext() {
        // The first item comes from getInitialValue; each later item is derived from the previous one. A
        // null result ends the sequence.
        nextItem = if (nextState == -2) getInitialValue() else getNextValue(nextItem!!)
        nextState = if (nextItem == null) 0 else 1
    }

    override fun next(): T {
        if (nextState < 0) calcNext()
        if (nextState == 0) throw NoSuchElementException()
        @Suppress("UNCHECKED_CAST")
        val result = nextItem as T
        // The next item is computed lazily, on the following hasNext or next call.
        nextState = -1
        return result
    }

    override fun hasNext(): Boolean {
        if (nextState < 0) calcNext()
        // Repeated hasNext calls leave the state unchanged until next consumes the item.
        return nextState == 1
    }
}
