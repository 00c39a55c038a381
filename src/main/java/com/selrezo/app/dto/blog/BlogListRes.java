/*
 * Response wrapping a list of BlogDTO entries on top of CommonRes; the list is stored by reference
 * exactly as given.
 */
package com.selrezo.app.dto.blog;

import com.selrezo.app.dto.common.CommonRes;

import java.util.List;

public class BlogListRes extends CommonRes {

    private List<BlogDTO> bloglist;

    public List<BlogDTO> getBloglist() {
        return bloglist;
    }

    public void setBloglist(List<BlogDTO> bloglist) {
        this.bloglist = bloglist;
    }
}
