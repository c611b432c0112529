// Stand-in for the Cielo LIO SDK's device check isLioV2 (the SDK is served by no registry).
package cielo.sdk.order.utils

/**
 * Whether the terminal is a LIO V2, the model with the printer. The stood-in terminal is one.
 */
fun isLioV2(): Boolean = true
