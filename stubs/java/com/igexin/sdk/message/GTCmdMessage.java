/*
 * Stand-in for GeTui push (com.igexin.sdk), which Maven Central does not serve: the result of a push
 * command.
 */
package com.igexin.sdk.message;

public class GTCmdMessage {
}
