package com.torretro.boss.model;

/**
 * Two beans are equal only when they have exactly the same class and the same id; the hash code
 * follows the id.
 */
public abstract class BeanIml {
	@Override
	public boolean equals(Object o) {
		return o != null && o.getClass() == this.getClass()
				&& this.getId() == ((BeanIml) o).getId();
	}

	@Override
	public int hashCode() {
		return (int) (getId() ^ (getId() >>> 32));
	}

	public abstract long getId();
}
