package nz.co.obretor.ondemand.common.model

/**
 * A social-media link of a show or channel (their "socialList").
 */
class SocialLink : BaseModel
