package cn.rendanor.sckjy.fragment.listener;

/**
 * Told by PatentAdapter and TransformAdapter which rows came in: the half-open range startPos to
 * endPos, so the fragment can keep a folded/expanded state for each of them.
 */
public interface DataChangeListener {
    void setData(int startPos, int endPos);
}
