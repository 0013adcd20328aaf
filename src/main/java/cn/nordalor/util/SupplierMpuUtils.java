/*
 * Decides whether a rating, given as a float or as text, reaches the high-score mark of 4.5.
 */
package cn.nordalor.util;

/**
 * 工厂与专家评分相关的工具：判断评分是否够得上"高分"标识。
 */
public class SupplierMpuUtils {

    /**
     * 高分标识的分数线（评分为0-5分制）
     */
    public static final float HIGH_SCORE = 4.5f;

    /**
     * 字符串形式的评分，空或不是数字时视为非高分
     */
    public static boolean isStrScoreHigh(String score) {
        if (score == null || score.trim().length() == 0) {
            return false;
        }
        try {
            // Surrounding blanks are trimmed, so " 4.5 " counts as high and "4.49" does not.
            return isScoreHigh(Float.parseFloat(score.trim()));
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean isScoreHigh(float score) {
        // The comparison is inclusive: exactly 4.5 qualifies.
        return score >= HIGH_SCORE;
    }
}
