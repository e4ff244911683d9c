/*
 * Stand-in for the Aliyun player SDK (com.aliyun.player), which Maven Central does not serve: the
 * player made by AliPlayerFactory.
 */
package com.aliyun.player;

public interface AliPlayer extends IPlayer {
}
