/*
 * Response holding a list of BlogDTO favorites on top of CommonRes; same shape as BlogListRes but
 * a separate type.
 */
package com.selrezo.app.dto.favorites;

import com.selrezo.app.dto.blog.BlogDTO;
import com.selrezo.app.dto.common.CommonRes;

import java.util.List;

public class FavoritesListRes extends CommonRes {

    private List<BlogDTO> bloglist;

    public List<BlogDTO> getBloglist() {
        return bloglist;
    }

    public void setBloglist(List<BlogDTO> bloglist) {
        this.bloglist = bloglist;
    }
}
