package cn.m4399.operate;

/**
 * Only tag an entity.
 */
public interface Entity {
}
