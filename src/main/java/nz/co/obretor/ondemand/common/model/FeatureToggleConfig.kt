package nz.co.obretor.ondemand.common.model

/**
 * Settings of a feature toggle. Values under the config's "properties" object go to properties;
 * any other plain value of the config object goes to unrecognisedProperties. Both are read as
 * strings (see FeatureToggleConfigAdapter).
 */
class FeatureToggleConfig(
    val properties: Map<String, String>?,
    val unrecognisedProperties: Map<String, String>?
) : BaseModel
