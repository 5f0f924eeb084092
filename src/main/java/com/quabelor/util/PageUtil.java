package com.quabelor.util;

/**
 * 分页状态
 */
public class PageUtil {

    private int pageNo = 1;
    private int pageSize;
    private int pageCount;
    private boolean lastPage;

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public boolean isLastPage() {
        return lastPage;
    }

    public void setLastPage(boolean lastPage) {
        this.lastPage = lastPage;
    }

    public int getNextPage() {
        return pageNo + 1;
    }

    /** Back to the page before, so that a page that did not load is asked for again; page 1 stays. */
    public void stepBack() {
        if (pageNo > 1) {
            pageNo--;
        }
    }
}
