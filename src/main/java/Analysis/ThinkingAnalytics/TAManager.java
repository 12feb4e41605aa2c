package Analysis.ThinkingAnalytics;

/**
 * ThinkingAnalytics reporting; nothing reports to it yet, so it has no members.
 */
public class TAManager {
}
