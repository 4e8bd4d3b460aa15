/*
 * Empty base type that subclasses extend to inherit Serializable.
 */
package com.tellatra.fitness.entity;

import java.io.Serializable;

public class Entity implements Serializable {
}
