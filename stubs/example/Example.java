// Stand-in for the game: plays Forge's, Curios' and Custom NPCs' part around the mod, and says what happens.
package example;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Arrays;
import java.util.Map;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.common.Mod;

import noppes.npcs.client.renderer.RenderNPCInterface;
import noppes.npcs.entity.EntityNPCInterface;

import org.joml.Matrix4f;

import top.pelmevel.cnpccurios.CNPCcurios;
import top.pelmevel.cnpccurios.NpcSlotInheritance;
import top.pelmevel.cnpccurios.client.GuardedNPCLayer;
import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.client.CuriosRendererRegistry;
import top.theillusivec4.curios.api.type.ISlotType;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;
import top.theillusivec4.curios.common.capability.CurioInventoryCapability.CurioInventoryWrapper;
import top.theillusivec4.curios.common.data.CuriosEntityManager;
import top.theillusivec4.curios.common.inventory.CurioStacksHandler;

public final class Example {
    public static void main(String[] args) throws Exception {
        Object mod = CNPCcurios.class.getConstructor().newInstance();
        System.out.println("constructed mod " + CNPCcurios.class.getAnnotation(Mod.class).value() + ": " + mod);
        EntityType<EntityNPCInterface> npcType = new EntityType<>("customnpcs:customnpc");
        CuriosEntityManager manager = new CuriosEntityManager(Map.of(
                EntityType.PLAYER, Map.<String, ISlotType>of("ring", () -> 2, "necklace", () -> 1),
                npcType, Map.<String, ISlotType>of("back", () -> 1)));
        Map<String, ISlotType> slots = NpcSlotInheritance.merge(manager, manager.getEntitySlots(npcType));
        System.out.println("NPC type: " + NpcSlotInheritance.isNpcType(npcType) + ", slots with the player's: "
                + slots.keySet());

        EntityNPCInterface npc = new EntityNPCInterface();
        CurioInventoryWrapper inventory = inventory(npc);
        slots.forEach((id, type) -> inventory.getCurios().put(id, new CurioStacksHandler(id, type.getSize())));
        Item ring = new Item("ring", "curios:ring");
        Item broken = new Item("broken ring", "curios:ring");
        Item amulet = new Item("amulet", "curios:necklace", "curios:charm");
        Item cape = new Item("cape", "curios:back");
        equip(inventory.getCurios().get("ring").getStacks(), ring, broken);
        equip(inventory.getCurios().get("necklace").getStacks(), amulet);
        inventory.getCurios().get("necklace").getRenders().set(0, false);
        equip(inventory.getCurios().get("back").getCosmeticStacks(), cape);
        for (Item item : new Item[] {ring, amulet, cape}) {
            CuriosRendererRegistry.register(item, (stack, context, pose, parent, buffer, light, swing, amount,
                                                   partialTick, age, yaw, pitch) -> {
                pose.last().pose().translate(0.0F, 1.0F, 0.0F);
                ((PlayerModel<?>) parent.getModel()).head.xRot = 1.0F;
                RenderSystem.setShaderColor(1.0F, 0.0F, 0.0F, 0.5F);
                System.out.println("  drew " + stack + " in " + context);
            });
        }
        CuriosRendererRegistry.register(broken, (stack, context, pose, parent, buffer, light, swing, amount,
                                                 partialTick, age, yaw, pitch) -> {
            throw new IllegalStateException("broken renderer");
        });

        PlayerModel<EntityNPCInterface> model = new PlayerModel<>();
        RenderNPCInterface<EntityNPCInterface, PlayerModel<EntityNPCInterface>> renderer =
                new RenderNPCInterface<>(new EntityRendererProvider.Context(), model, 0.5F);
        PoseStack pose = new PoseStack();
        render(renderer, npc, pose);
        renderer.layers().add(0, new GuardedNPCLayer<>(renderer, new RenderLayer<>(renderer) {
            @Override
            public void render(PoseStack layerPose, MultiBufferSource buffer, int light, EntityNPCInterface entity,
                               float swing, float amount, float partialTick, float age, float yaw, float pitch) {
                System.out.println("  the other layer drew");
            }
        }));
        System.out.println("another layer put in front: " + names(renderer));
        render(renderer, npc, pose);
        System.out.println("head pose kept: " + (model.head.xRot == 0.0F) + "; shader colour: "
                + Arrays.toString(RenderSystem.getShaderColor()) + "; caller's pose kept: "
                + pose.last().pose().equals(new Matrix4f()));

        Tag saved = inventory.writeTag();
        inventory.getCurios().remove("necklace");
        inventory.getCurios().put("ring", new CurioStacksHandler("ring", 1));
        inventory.getCurios().put("charm", new CurioStacksHandler("charm", 1));
        inventory.readTag(saved);
        inventory.getCurios().forEach((id, handler) -> System.out.println("after the read, NPC's " + id
                + " holds " + handler.getStacks().getStackInSlot(0)));
        System.out.println("dropped at the NPC: " + npc.dropped);

        LivingEntity player = new LivingEntity();
        CurioInventoryWrapper playerInventory = inventory(player);
        playerInventory.getCurios().put("necklace", new CurioStacksHandler("necklace", 1));
        playerInventory.getCurios().put("charm", new CurioStacksHandler("charm", 1));
        equip(playerInventory.getCurios().get("necklace").getStacks(), amulet);
        saved = playerInventory.writeTag();
        playerInventory.getCurios().remove("necklace");
        playerInventory.readTag(saved);
        System.out.println("player's charm holds " + playerInventory.getCurios().get("charm").getStacks()
                .getStackInSlot(0) + "; lost the normal way, dropped at the player: " + player.dropped);
    }

    private static CurioInventoryWrapper inventory(LivingEntity entity) {
        return (CurioInventoryWrapper) CuriosApi.getCuriosInventory(entity).orElseThrow();
    }

    private static void equip(IDynamicStackHandler stacks, Item... items) {
        for (int i = 0; i < items.length; i++) {
            stacks.setStackInSlot(i, new ItemStack(items[i]));
        }
    }

    private static void render(RenderNPCInterface<EntityNPCInterface, ?> renderer, EntityNPCInterface npc,
                               PoseStack pose) {
        System.out.println("frame:");
        renderer.render(npc, 0.0F, 1.0F, pose, null, 15);
        System.out.println("layers after the frame: " + names(renderer));
    }

    private static String names(RenderNPCInterface<?, ?> renderer) {
        return renderer.layers().stream().map(layer -> layer.getClass().getSimpleName()).toList().toString();
    }
}
