/*
 * Names the four sides an arc menu can open toward, each with a fixed integer id; fromId maps an
 * unmatched id to ARC_LEFT.
 */
package com.sa90.materialarcmenu;

public enum MenuSideEnum {
    ARC_LEFT(0),
    ARC_RIGHT(1),
    ARC_TOP_LEFT(2),
    ARC_TOP_RIGHT(3);

    int sideId;

    MenuSideEnum(int sideId){
        this.sideId=sideId;
    }


    public static MenuSideEnum fromId(int id){
        for(MenuSideEnum menuSideEnum:values()){
            if(menuSideEnum.sideId==id)
                return menuSideEnum;
        }
        return ARC_LEFT;
    }
}
