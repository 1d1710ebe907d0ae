package requests

/** A request whose [value] RequestDispatcher checks before it is sent. */
class AnalysisRequest(val value: String?)
