package Analysis.Firebase;

/**
 * Firebase analytics; nothing reports to it yet, so it has no members.
 */
public class FirebaseManager {
}
