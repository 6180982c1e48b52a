/*
 * Pairs an integer event code with a payload of any type.
 */
package app.base.tools.event

class MessageEvent<T>(val code: Int, val data: T)
