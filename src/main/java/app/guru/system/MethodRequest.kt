/*
 * Pairs a Flutter method call with the result that answers it.
 */
package app.guru.system

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class MethodRequest(val call: MethodCall, val result: MethodChannel.Result)
