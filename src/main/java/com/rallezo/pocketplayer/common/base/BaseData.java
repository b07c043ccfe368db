package com.rallezo.pocketplayer.common.base;

import java.io.Serializable;

/**
 * Supertype of the entities shown in mixed lists (FeedVideo, FeedChannel, Tag). Serializable,
 * because entities travel in Intent extras.
 */
public class BaseData implements Serializable {

    private static final long serialVersionUID = 1L;
}
