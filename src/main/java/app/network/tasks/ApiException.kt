package app.network.tasks

/**
 * A request the server refused; message is the server's own explanation, shown to the user as is.
 */
class ApiException(message: String) : Exception(message)
