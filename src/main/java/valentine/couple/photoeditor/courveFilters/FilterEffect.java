/*
 * Holds one filter choice: a title, a GPUImageFilterTools.FilterType, a degree and a raw resource
 * id, each read through a getter and none changeable after construction.
 */
package valentine.couple.photoeditor.courveFilters;

import valentine.couple.photoeditor.GPUImageFilterTools;

public class FilterEffect {
    private String title;
    private GPUImageFilterTools.FilterType type;
    private int FilterfileRaw;
    private int degree;

    /**
     * Mind the argument order: degree comes before the raw resource id.
     */
    public FilterEffect(String title, GPUImageFilterTools.FilterType type, int degree, int FilterFileRaw) {
        this.type = type;
        this.degree = degree;
        this.title = title;
        this.FilterfileRaw = FilterFileRaw;
    }

    public int getFilterfileRaw() {
        return FilterfileRaw;
    }

    public GPUImageFilterTools.FilterType getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public int getDegree() {
        return this.degree;
    }
}
