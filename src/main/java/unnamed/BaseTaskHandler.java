package unnamed;

/**
 * 任务处理类，定义了进行任务处理所应由子类实现的方法
 */
public abstract class BaseTaskHandler {

    /**
     * 任务处理方法
     * @param entry 待处理的条目
     * @return entry或null
     */
    public abstract ListEntry handle(ListEntry entry);
}
