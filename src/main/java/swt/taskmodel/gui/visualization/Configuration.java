/*
 * Supplies fixed spacing and alignment for the tree layout: 5 units between any two nodes, 20
 * between any two levels, centred alignment, and the root location given at construction.
 */
package swt.taskmodel.gui.visualization;

class Configuration<T>
{
    private Location rootLocation;

    Configuration(Location rootLocation)
    {
        this.rootLocation = rootLocation;
    }

    Location getRootLocation()
    {
        return rootLocation;
    }

    double getGapBetweenNodes(VisNode v, VisNode w)
    {
        return 5;
    }

    AlignmentInLevel getAlignmentInLevel()
    {
        return AlignmentInLevel.Center;
    }

    double getGapBetweenLevels(int i)
    {
        return 20;
    }
}
