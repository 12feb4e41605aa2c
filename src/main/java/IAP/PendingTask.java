/*
 * Holds one queued pair of connection callbacks; equality is identity only.
 */
package IAP;

public class PendingTask {
    public Runnable onSuccess = null;
    public Runnable onFailure = null;
    @Override
    public boolean equals(Object o)
    {
        return this == o;
    }
}
