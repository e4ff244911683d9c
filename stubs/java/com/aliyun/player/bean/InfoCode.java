/*
 * Stand-in for the Aliyun player SDK (com.aliyun.player), which Maven Central does not serve: the kinds
 * of player information.
 */
package com.aliyun.player.bean;

public enum InfoCode {
    AutoPlayStart, BufferedPosition, CurrentPosition
}
