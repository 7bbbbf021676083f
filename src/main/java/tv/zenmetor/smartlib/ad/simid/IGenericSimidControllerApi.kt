/*
 * Lets a player supply the name shown by the generic adapter.
 */
package tv.zenmetor.smartlib.ad.simid

interface IGenericSimidControllerApi {
    fun getSimidControllerName(): String

}
