/**
 * Describes one kind of MRM: its options and names, a factory for model instances, and flags that
 * MRMAnalyser uses to enable analyses.
 */
public interface MRMType {

    public Option[] getOptions();

    public Option getOption(String name);

    public String getMnemonic();

    public String getName();

    public String getDescription();

    public String toString();

    public MRM getInstance(String shname, String fname, boolean isRaw);

    public boolean canComputeARMoms();

    public boolean canComputeCTMoms();

    public boolean canComputeARDistr();

    public boolean canComputeCTDistr();

    public boolean canDrawStateSpace();
}
