package com.torretro.boss.model;

/**
 * Two beans are equal only when they have exactly the same class and the same id.
 */
public abstract class BeanIml {
	@Override
	public boolean equals(Object o) {
		return o != null && o.getClass() == this.getClass()
				&& this.getId() == ((BeanIml) o).getId();
	}

	public abstract long getId();
}
