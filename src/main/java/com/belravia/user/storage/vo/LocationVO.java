/*
 * Serializable holder for a single address string, with no accessors.
 */
package com.belravia.user.storage.vo;

import java.io.Serializable;

public class LocationVO implements Serializable {

    private String address;
}
