/*
 * Marker interface making each model that implements it Java-serializable.
 */
package com.minobex.landabex.mode;

import java.io.Serializable;

public interface BaseModel extends Serializable {

}
