/*
 * Abstract subtype of BaseModel that adds no members of its own.
 */
package app.base;

import app.registry.BaseModel;

public abstract class AbstractBaseModel extends BaseModel {}
