/*
 * Copies one raw SQL result row (an xUtils DbModel) into a bean by reflection, matching each row
 * column to the @Column name of one of the bean's String fields.
 */
package cn.nordalor.util;

import java.lang.reflect.Field;
import java.util.Map;

import org.xutils.db.annotation.Column;
import org.xutils.db.table.DbModel;

/**
 * 数据库相关工具
 */
public class DbUtils {

    /**
     * 把原生SQL查询得到的一行按列名复制到 bean 中 @Column 名相同的字符串字段.
     * 没有对应字段的列(如排序用的 sort_content)和没有 @Column 的字段不处理.
     */
    public static void copyValueFromDbModelAsString(DbModel model, Object target) {
        Map<String, String> data = model.getDataMap();
        // getDeclaredFields returns only fields declared on the bean's own class, not inherited
        // ones. A column absent from the row leaves the field's current value untouched rather
        // than setting it to null.
        for (Field field : target.getClass().getDeclaredFields()) {
            Column column = field.getAnnotation(Column.class);
            if (column == null || field.getType() != String.class
                    || !data.containsKey(column.name())) {
                continue;
            }
            try {
                // This lets private fields be written. A failure is only printed, and the
                // remaining fields are still copied.
                field.setAccessible(true);
                field.set(target, data.get(column.name()));
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }
}
