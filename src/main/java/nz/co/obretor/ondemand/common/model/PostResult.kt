package nz.co.obretor.ondemand.common.model

/**
 * The answer of a consumer-service POST whose body the app does not read (e.g. the password
 * reset mail): its arrival means the request was accepted.
 */
class PostResult : BaseModel
