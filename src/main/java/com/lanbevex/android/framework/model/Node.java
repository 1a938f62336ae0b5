/*
 * Serializable base for components; each subclass must return its id as a string.
 */
package com.lanbevex.android.framework.model;

import java.io.Serializable;

/**
 * 组件模型
 * 
 */
public abstract class Node implements Serializable {
	private static final long serialVersionUID = -2981167992163520694L;

	/**
	 * 获取组件的id
	 * 
	 * @return 组件id
	 */
	public abstract String getId();
}
