package Analysis.ThinkingAnalytics;

/**
 * Empty class with no members; it holds nothing and does nothing as shown.
 */
public class TAManager {
}
