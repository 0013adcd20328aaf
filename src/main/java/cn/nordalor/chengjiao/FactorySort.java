/*
 * Four factory sort orders, each paired with a fixed Chinese label that getName returns.
 */
package cn.nordalor.chengjiao;

public enum FactorySort {
    DEFAULT("默认排序"),
    QUALITY("质量优先"),
    DELIVERY("货期优先"),
    DISTANCE("距离优先");

    private String name;

    FactorySort(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
