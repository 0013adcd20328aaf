/*
 * Maps the two favourite kinds to fixed name strings that getName returns.
 */
package cn.nordalor.chengjiao;

public enum  MyFavoriteType {
    FACTORY("SupplierFavorites"),
    EXPERT("MpuFavorites");

    private String name;

    MyFavoriteType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
