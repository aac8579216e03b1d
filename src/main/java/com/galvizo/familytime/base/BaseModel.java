package com.galvizo.familytime.base;

import java.io.Serializable;

/**
 * Parent of the response models, so they can be passed in intents.
 */
public class BaseModel implements Serializable {
}
