package cc.cloudist.yuchaioa.model;

/**
 * 所有model的基类
 */
public class Model {
}
