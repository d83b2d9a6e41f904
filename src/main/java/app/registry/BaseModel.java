package app.registry;

/**
 * Base of the models (AbstractBaseModel); it declares no members.
 */
public abstract class BaseModel {
}
