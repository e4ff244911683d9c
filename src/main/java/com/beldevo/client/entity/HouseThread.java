package com.beldevo.client.entity;

import java.io.Serializable;

/**
 * Parsed by EntityJsonParser with Gson. No screen reads its fields yet, so it holds none.
 */
public class HouseThread implements Serializable {
}
