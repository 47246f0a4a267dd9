/*
 * Unchecked exception that carries an optional message, with no cause or other state.
 */
package app.error

class MessageException : RuntimeException {
    constructor(message: String?) : super(message)

    constructor() : super()
}
