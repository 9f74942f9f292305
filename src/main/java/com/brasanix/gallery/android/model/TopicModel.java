/*
 * Serializable subclass of BaseModel that adds no fields, so it carries only the inherited paging
 * and error values.
 */
package com.brasanix.gallery.android.model;

/**
 * 图集（主题）
 * Only used as the topic part of PostsModel; no member of its own is read anywhere yet.
 */
public class TopicModel extends BaseModel {

    private static final long serialVersionUID = -1566622676683807415L;

}
